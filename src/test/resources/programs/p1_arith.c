#include <stdio.h>

int combine(int a, int b, int c, int d)
{
	int r;
	r = a * b + c - d;
	return r;
}

int main(void)
{
	int x;
	int y;
	scanf("%i", &x);
	scanf("%i", &y);
	if (x > y) {
		printf("max %i\n", x);
	} else {
		printf("max %i\n", y);
	}
	printf("combine %i\n", combine(x, y, 3, 4));
	printf("diff %i\n", x - y);
	return 0;
}
