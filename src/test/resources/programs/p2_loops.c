#include <stdio.h>

int main(void)
{
	int n;
	int i;
	int sum;
	int f;
	scanf("%i", &n);
	sum = 0;
	for (i = 1; i <= n; i++) {
		sum = sum + i;
	}
	printf("sum %i\n", sum);
	f = 1;
	i = n;
	while (i > 1) {
		f = f * i;
		i = i - 1;
	}
	printf("fact %i\n", f);
	i = 0;
	do {
		printf("%i\n", i);
		i = i + 2;
	} while (i < n);
	return 0;
}
